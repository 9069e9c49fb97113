/*
 * Plain float coordinate pair with a Euclidean distance helper; flag starts at 1.
 */
package com.syrora.smallhost.view.gesturelockview;

public class Point {
	int flag = 1;
	float x;
	float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/***
	 * 计算两点之间的距离
	 */
	public float distanceTo(Point mPoint) {
		return (float) Math.sqrt((x - mPoint.x) * (x - mPoint.x) + (y - mPoint.y)
				* (y - mPoint.y));
	}
}
