/*
 * Supplies images with a fading mirror reflection to a Gallery. createReflectedImages decodes,
 * scales and composes a bitmap for every resource id into mImages, and getView wraps the bitmap at
 * a position in an ImageView sized to that bitmap. getView reads mImages, so createReflectedImages
 * must run before the Gallery asks for any view.
 */
package com.galberel.zealer.customize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * GalleryFlow的图片适配器：每张图片下方带有倒影
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	private Context mContext;

	//图片资源ID
	private Integer[] mImageIds;

	//带倒影的图片
	private Bitmap[] mImages;

	public ImageAdapter(Context c, Integer[] imageIds) {
		mContext = c;
		mImageIds = imageIds;
		// Holds only nulls until createReflectedImages fills it, one bitmap per id at the same
		// index.
		mImages = new Bitmap[imageIds.length];
	}

	/**
	 * 生成带倒影的图片：原图缩放为width x height，下方接半高的镜像倒影，倒影渐隐
	 * @param width
	 * @param height
	 */
	public void createReflectedImages(int width, int height) {
		// For example, width 100 and height 150 give a 75 px reflection and a 100 by 225 composed
		// bitmap.
		int reflectionHeight = height / 2;
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			Bitmap image = Bitmap.createScaledBitmap(original, width, height, true);

			// 取下半部分上下翻转作为倒影
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			// Takes the bottom reflectionHeight rows and flips them vertically, so the row nearest
			// the picture's bottom edge comes first.
			Bitmap reflection = Bitmap.createBitmap(image, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

			Bitmap withReflection = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(image, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height, null);

			// 倒影由半透明渐变到全透明
			Paint paint = new Paint();
			// Runs from alpha 0x70 at the picture's bottom edge to alpha 0 at the end of the
			// reflection.
			paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight,
					0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			// DST_IN keeps the pixels already drawn, scaled by the paint's gradient alpha, so only
			// the reflection area fades.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, height + reflectionHeight, paint);

			mImages[i] = withReflection;
		}
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by their position, and the same value serves as the item id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(mImages[position]);
		// The view is sized to the composed bitmap, so the reflection is included in the item's
		// height.
		imageView.setLayoutParams(new Gallery.LayoutParams(mImages[position].getWidth(), mImages[position].getHeight()));
		return imageView;
	}
}
