/*
 * Draws a 3x3 grid of circles and records the pattern a finger traces across them, then either
 * checks it against a stored key or hands it to a listener as a new pattern. Touch events mark
 * circles as checked and append their indices to selected, and onDraw reads that same state to
 * paint the circles and the connecting path. On ACTION_UP the indices are joined into a string and
 * compared with key. Touch stays disabled until the selection is cleared, which happens at once in
 * setting mode and otherwise after a one-second timer. The grid array is only created in onLayout,
 * once the view has a nonzero width.
 */
package com.syrora.smallhost.view.gesturelockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GestureLockView2 extends View {
	/** 所有的点 */
	private MyCycle[] cycles;
	/** 手触摸屏幕的坐标 */
	private int touchX, touchY;
	/** 用于画未选中圆圈的画笔 */
	private Paint fillPaint, /** 用于画选中圆圈外圈的画笔 */
	strokePaint, /** 用于画中心圆点的画笔 */
	centerPaint, /** 用于画点和点之间连线的画笔 */
	linePaint,
	outlinePaint;
	/** 路径 */
	private Path path = new Path();
	/** 校验后是否同时回调 onFinish */
	private boolean keepPath;
	/** 密码匹配结果 */
	private boolean matched;
	/** 监听器 */
	private OnGestureFinishListener listener;
	/** 正确密码 */
	private String key;
	/**
	 * Indices (row*3+column, 0 to 8) of the checked circles, in the order they were reached; these
	 * are joined as decimal digits to form the entered pattern.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	/** 是否允许触摸 */
	private boolean touchEnabled = true;
	/** 正常颜色 */
	private int normalColor = Color.rgb(0, 0, 0);
	/** 选中颜色 */
	private int selectedColor = Color.rgb(0, 0, 0);
	/** 中心圆点颜色 */
	private int centerColor = Color.rgb(0, 0, 0);
	/** 圈和圈之间的线的颜色 */
	private int lineColor = Color.argb(127, 22, 22, 22);
	/** 错误颜色 */
	private int errorColor = Color.argb(127, 255, 0, 0);
	/** 计时器 */
	private Timer resetTimer;

	/**
	 * Compared with the entered digit string on release, for example "0125"; the value "setting"
	 * switches the view to recording mode.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public GestureLockView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public GestureLockView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public GestureLockView2(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * 绘制选中圆点之间的直线
	 * 
	 * @param canvas
	 */
	private void drawLines(Canvas canvas) {
		// Rebuilt from scratch on every frame so the path reflects only the current selection.
		path.reset();
		if (selected.size() > 0) {
			for (int i = 0; i < selected.size(); i++) {
				int index = selected.get(i);
				float x = cycles[index].getCenterX();
				float y = cycles[index].getCenterY();
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// While a gesture is live the line trails to the finger; after release it ends on the
			// last selected circle, so no loose segment is drawn.
			if (touchEnabled) {
				path.lineTo(touchX, touchY);
			} else {
				path.lineTo(cycles[selected.get(selected.size() - 1)]
						.getCenterX(), cycles[selected.get(selected.size() - 1)]
						.getCenterY());
			}
			canvas.drawPath(path, linePaint);
		}
	}

	/**
	 * 绘制选中圆圈的中心圆点
	 * 
	 * @param c
	 * @param canvas
	 */
	private void drawCycle(MyCycle c, Canvas canvas) {
		canvas.drawCircle(c.getCenterX(), c.getCenterY(), c.getRadius(),
				centerPaint);
	}

	/**
	 * 重新设定标志位
	 * 
	 * @param reset
	 *            进入设置密码模式
	 * @param keepPath
	 *            校验后同时回调 onFinish
	 */
	public void configure(boolean reset, boolean keepPath) {
		// Only a true argument changes anything; false leaves key and keepPath as they were.
		if (reset) {
			this.key = "setting";
		}
		if (keepPath) {
			this.keepPath = keepPath;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画出所有的圆圈
		for (int i = 0; i < cycles.length; i++) {
			// After a mismatched gesture is released, the stroke, center and line paints switch to
			// the error colour for every circle; fillPaint keeps its last colour.
			if (!touchEnabled && !matched) {
				strokePaint.setColor(errorColor);
				centerPaint.setColor(errorColor);
				linePaint.setColor(errorColor);
			} else {
				if (cycles[i].isChecked()) {
					strokePaint.setColor(selectedColor);
				} else {
					fillPaint.setColor(normalColor);
				}
				centerPaint.setColor(centerColor);
				linePaint.setColor(lineColor);
			}
			// 如果当前的点被选中，那么久画出空心大圆和中心实心的小圆。否则，实心圆直接画出
			if (cycles[i].isChecked()) {
				// 画大圆
				canvas.drawCircle(cycles[i].getCenterX(),
						cycles[i].getCenterY(), cycles[i].getRadius(),
						strokePaint);
				// 画圆心
				drawCycle(cycles[i], canvas);
			} else {
				canvas.drawCircle(cycles[i].getCenterX(),
						cycles[i].getCenterY(), cycles[i].getRadius(), fillPaint);
			}
		}
		// Lines are drawn after the circles so they sit on top of them.
		drawLines(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (cycles == null) {
			// Each cell is a sixth of the width, so circle k in a row or column is centred at
			// (2k+1)*cellSize. For a 600px width, cellSize is 100, centres fall at 100, 300 and
			// 500, and the radius is 20. A zero width returns early so the grid is built on a
			// later layout pass.
			int cellSize = getWidth() / 6;
			if (cellSize <= 0) {
				return;
			}
			cycles = new MyCycle[9];
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					MyCycle c = new MyCycle();
					c.setCellSize(cellSize);
					c.setColumn(column);
					c.setRow(row);
					c.setRadius(0.2f * cellSize);
					cycles[row * 3 + column] = c;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度规格同时作为高度规格，保持正方形
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * 初始化所有的画笔
	 */
	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(3f);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(3f);
		strokePaint.setStyle(Paint.Style.STROKE);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(6f);

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3f);
	}

	/**
	 * 处理用户滑动触摸屏幕的事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes events while a result is shown, so a new gesture cannot start until the state
		// is reset.
		if (!touchEnabled) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			// 判断用户滑动是否在某个圈内，如果是，添加
			for (int i = 0; i < cycles.length; i++) {
				if (cycles[i].isInside(touchX, touchY)) {
					cycles[i].setChecked(true);
					int index = cycles[i].getIndex();
					// 检测圆圈是否被重复确认，如果没有被包含的话那么将被选中的圆圈的个数+1
					if (!selected.contains(index)) {
						// The first circle has no predecessor, so there is no skipped circle to
						// check.
						if (selected.size() != 0) {
							int lastIndex = selected.get(selected.size() - 1);
							MyCycle lastC = cycles[lastIndex];
							int r = cycles[i].getRow() - lastC.getRow();
							int c = cycles[i].getColumn() - lastC.getColumn();
							// 判断相邻的俩个圆圈是否连线上有其他的圆圈么，如果有的话将该圆圈也标记为被选中
							if (r * r + c * c == 8 || r * r + c * c == 4) {
								int newIndex = (lastIndex + index) / 2;
								cycles[newIndex].setChecked(true);
								selected.add(cycles[newIndex].getIndex());
							}
						}
						selected.add(cycles[i].getIndex());
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			// 关闭触摸
			touchEnabled = false;
			// Indices are joined without separators, so the selection 0, 4, 8 gives "048"; with a
			// null key, equals returns false.
			StringBuffer sbKey = new StringBuffer();
			for (int i = 0; i < selected.size(); i++) {
				sbKey.append(selected.get(i));
			}
			matched = sbKey.toString().equals(key);
			if (listener != null) {
				// The "setting" key records a new pattern instead of checking it. matched is
				// forced true so no error colour is drawn. No timer is scheduled in this branch:
				// the selection is cleared and touch enabled again at once.
				if ("setting".equals(key)) {
					listener.onFinish(sbKey.toString());
					matched = true;
					for (int i = 0; i < cycles.length; i++) {
						cycles[i].setChecked(false);
					}
					selected.clear();
					touchEnabled = true;
				} else {
					listener.onResult(matched);
					// Keeps the grid and any error colouring visible for one second. The task then
					// clears the state on the timer's thread, which is why it calls postInvalidate
					// rather than invalidate.
					resetTimer = new Timer();
					resetTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							touchX = touchY = 0;
							for (int i = 0; i < cycles.length; i++) {
								cycles[i].setChecked(false);
							}
							selected.clear();
							path.reset();
							touchEnabled = true;
							postInvalidate();
						}
					}, 1000);
					// With keepPath set, the pattern is also passed to onFinish and matched is
					// forced true, so no error colour is drawn even on a mismatch.
					if (keepPath) {
						listener.onFinish(sbKey.toString());
						matched = true;
					}
				}
			}
			break;
		default:
			break;
		}
		// Redraws after every handled event so the trailing line follows the finger.
		invalidate();
		return true;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener l) {
		this.listener = l;
	}

	/**
	 * onFinish receives the entered digit string, and onResult receives the comparison outcome.
	 */
	public interface OnGestureFinishListener {
		public void onFinish(String key);

		public void onResult(boolean matched);
	}
}
