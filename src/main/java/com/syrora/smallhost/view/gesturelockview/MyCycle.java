/*
 * Holds one grid circle's row, column, radius and checked flag, and derives its centre and index
 * from them. Centres are (2*column+1)*cellSize and (2*row+1)*cellSize, so cellSize must be set
 * before position or hit tests mean anything.
 */
package com.syrora.smallhost.view.gesturelockview;

public class MyCycle {
	/** 表示第几列的点 */
	private int column;
	/** 圆圈的半径 */
	private float radius;

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/** 表示第几行的点 */
	private int row;
	/** 是否被选中 */
	private boolean checked;
	/** 9个圈，缩放比例为6 */
	private int cellSize;

	public void setColumn(int column) {
		this.column = column;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Uses a strict test, so a point exactly one radius away counts as outside.
	 */
	public boolean isInside(int x, int y) {
		return Math
				.sqrt((x - getCenterX()) * (x - getCenterX()) + (y - getCenterY())
						* (y - getCenterY())) < radius;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public boolean isChecked() {
		return checked;
	}

	public int getColumn() {
		return column;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}

	public int getRow() {
		return row;
	}

	/**
	 * 获取圆心的横坐标
	 * 
	 * @return
	 */
	public int getCenterX() {
		return (2 * column + 1) * cellSize;
	}

	/**
	 * 获取圆心的纵坐标
	 * 
	 * @return
	 */
	public int getCenterY() {
		return (2 * row + 1) * cellSize;
	}

	/**
	 * Row-major numbering, 0 to 8 for a 3x3 grid, matching the slot GestureLockView2 stores each
	 * circle in.
	 */
	public int getIndex() {
		return row * 3 + column;
	}
}
