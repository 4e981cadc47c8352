package com.dorredex.artofwar2.talvetro.tnb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Connection whose resource can be read as raw bytes or through a DataInputStream; each method
 * throws IOException when no stream can be returned.
 */
public interface InputConnection extends Connection {
 
    /**
     * Opens and returns an input stream for reading binary data from
     * the resource named by this <code>Connection</code>.
     *
     * @return an <code>InputStream</code>
     * @throws IOException if no <code>InputStream</code> can be returned
     */
    public InputStream openInputStream() throws IOException;

    /**
     * Opens and returns an input data stream for reading data from
     * the resource named by this <code>Connection</code>.
     *
     * @return a <code>DataInputStream</code>.
     * @throws IOException if no <code>DataInputStream</code> can be returned
     */

    public DataInputStream openDataInputStream() throws IOException;
}
