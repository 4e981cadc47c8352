/*
 * Produces the upload body on demand for an HTTP entity. Each writeTo builds a multipart entity
 * from the fields and the file bytes given to the constructor, then streams it to the output.
 */
package com.talvetro.gc.request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Writes a multipart/form-data body with the boundary BaseRequest puts in the Content-Type header:
 * one text part per field, then the uploaded data as the part "file".
 */
public class MultiProducer implements ContentProducer {
    /**
     * Must equal the boundary named in the request's Content-Type header, because the body is
     * written with this fixed boundary rather than a random one.
     */
    public static final String BOUNDARY = "----123456789";
    public static final String FILE_PART = "file";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] mData;
    private final String mMimeType;
    private final HashMap<String, String> mFields;

    public MultiProducer(byte[] data, String mimeType, HashMap<String, String> fields) {
        mData = data;
        mMimeType = mimeType;
        mFields = fields;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new entity is built on every writeTo, so the same body can be written again if the
        // request is sent twice.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setBoundary(BOUNDARY)
                .setCharset(UTF_8);
        if (mFields != null) {
            for (Map.Entry<String, String> field : mFields.entrySet()) {
                String value = field.getValue();
                // Fields follow HashMap order, and a null value is sent as an empty text part.
                builder.addTextBody(field.getKey(), value == null ? "" : value,
                        ContentType.TEXT_PLAIN.withCharset(UTF_8));
            }
        }
        // The file always comes after the fields. Its part name and its file name are both "file",
        // and its content type is parsed from mMimeType.
        builder.addBinaryBody(FILE_PART, mData, ContentType.parse(mMimeType), FILE_PART);
        builder.build().writeTo(out);
    }
}
