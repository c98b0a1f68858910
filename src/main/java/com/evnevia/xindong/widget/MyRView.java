/*
 * Custom view that paints a filled light-gray circle from a single path. Every constructor runs
 * init, which converts the radius from dp to pixels and builds the paints and the path, so onDraw
 * only has to draw that path.
 */
package com.evnevia.xindong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import me.dalrovex.tools.util.MeasureHelper;

public class MyRView extends View{
	private Paint backgroupPaint;
	private Paint edgePaint;
	private Paint innerPaint;
	private int radiu=8;
	private int backGroupColor=0xFFE8E8E8;
	private int edgeColor=0xFFC7C7C7;
	private Style style=Style.TopRight;
	private Path path;
	private Context context;
	private boolean hasInit=false;

	public MyRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	
	public MyRView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public MyRView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	private void init(){
		// hasInit makes the body run once, so the radius is never converted from dp twice.
		if(!hasInit){
			radiu=(int) MeasureHelper.convertDpToPixel(radiu, context);
			
			backgroupPaint=new Paint();
			backgroupPaint.setColor(backGroupColor);
			
			edgePaint=new Paint();
			edgePaint.setColor(edgeColor);
			edgePaint.setAntiAlias(true);
			
			innerPaint = new Paint();
			innerPaint.setColor(Color.TRANSPARENT);
			innerPaint.setAntiAlias(true);
			innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			
			path = new Path();
			// TopRight centres the circle at (radiu, radiu), so it fits inside the square of side
			// 2*radiu at the view's corner; TopLeft centres it on the left edge, leaving its left
			// half at negative x.
			if(style==Style.TopRight){
				path.addCircle(radiu, radiu, radiu, Path.Direction.CCW);
			}else if(style==Style.TopLeft){
				path.addCircle(0, radiu, radiu, Path.Direction.CCW);
			}
			
			hasInit=true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, backgroupPaint);
	}
}
