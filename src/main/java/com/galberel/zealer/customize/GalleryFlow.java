/*
 * A Gallery that turns each child about the Y axis by its distance from the gallery center, for a
 * cover-flow look. Static transformations are switched on in the constructor, so the framework
 * asks getChildStaticTransformation for each child's matrix as it draws.
 */
package com.galberel.zealer.customize;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流(Cover Flow)效果的Gallery：两侧的图片按离中心的距离绕Y轴转开
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	//最大旋转角度
	private final int MAX_ROTATION_ANGLE = 60;

	private Camera mCamera = new Camera();

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this the Gallery never calls getChildStaticTransformation and children are drawn
		// flat.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// The horizontal center of the content area, with padding taken out.
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		// 旋转角度与离中心的距离成正比，一个图片宽的距离转到最大角度
		float angle = (float) (center - childCenter) / childWidth * MAX_ROTATION_ANGLE;
		angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(angle, MAX_ROTATION_ANGLE));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// save and restore keep the shared Camera from carrying this child's rotation over to the
		// next child.
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以图片中心为轴旋转
		matrix.preTranslate(-childWidth / 2, -child.getHeight() / 2);
		matrix.postTranslate(childWidth / 2, child.getHeight() / 2);
		return true;
	}
}
