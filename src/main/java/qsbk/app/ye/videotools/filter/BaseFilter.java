package qsbk.app.ye.videotools.filter;

/**
 * A filter handed to the video engine: its type and up to five lookup images, each kept as packed
 * ARGB ints with its width and height. Subclasses fill the slots they use in their constructors.
 */
public abstract class BaseFilter {
	public int type;

	public int mWidth1, mHeight1;
	public int[] mTexture1;
	public int mWidth2, mHeight2;
	public int[] mTexture2;
	public int mWidth3, mHeight3;
	public int[] mTexture3;
	public int mWidth4, mHeight4;
	public int[] mTexture4;
	public int mWidth5, mHeight5;
	public int[] mTexture5;
}
