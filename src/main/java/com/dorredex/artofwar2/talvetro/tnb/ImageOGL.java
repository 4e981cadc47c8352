/*
 * Wraps a bitmap from the superclass as a texture record. init takes the size from the bitmap and
 * registers its TextureInfo in GraphicsOGL.activeTextures. finalize unregisters it, queues any
 * created texture for deletion and recycles the bitmap.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public class ImageOGL extends Image {
private static final String DEBUG_TAG = "IMAGE_OGL";
protected int width = 0;
protected int height = 0;
protected int texWidth = 0;
protected int texHeight = 0;
protected GraphicsOGL.TextureInfo textureInfo = null;

protected final void init(){
	super.init();
	// An id of -1 means no texture exists yet, so finalize queues a deletion only for ids above
	// -1.
	textureInfo = new GraphicsOGL.TextureInfo(-1,bitmap);
	width = bitmap.getWidth();
	height = bitmap.getHeight();
	synchronized(GraphicsOGL.activeTextures){
		GraphicsOGL.activeTextures.addElement(textureInfo);
	}
}

protected void finalize(){
	if(textureInfo!=null){
		if(textureInfo.textureID>-1) GraphicsOGL.queueTextureToDelete(textureInfo.textureID);
		synchronized(GraphicsOGL.activeTextures){
			GraphicsOGL.activeTextures.removeElement(textureInfo);
		}
	}
	if(bitmap!=null){
		bitmap.recycle();
		bitmap = null;
	}
}

public String toString(){
	return textureInfo==null?"null":("'"+this.filename+"': texID="+textureInfo.textureID+" bitmap="+textureInfo.textureBitmap);
}

public int getHeight() {
	return height;
}

public int getWidth() {
	return width;
}

}
