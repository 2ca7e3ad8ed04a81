/*
 * Static helpers that rewrite an array of two-value points in place, working from the last point
 * back to the first, and return the same array.
 */
package com.sina.layeranimation.util;

/**
 * 二维点数组的变换工具类
 */
public final class MatrixUtils {

    /**
     * 从末尾向前处理，把每个点的两个坐标都除以其后所有点（已处理过的）x值之积
     *
     * @param points 二维点数组
     * @return 处理后的二维点数组
     */
    public static float[][] normalizeTail(float[][] points) {
        // Later points are already rewritten when the divisor is built. [[2,4],[3,6],[5,10]]
        // becomes [5,10], then [0.6,1.2], then [2/0.6, 4/0.6], which is about [3.33,6.67]. Float
        // division does not throw, so a zero x gives infinite or NaN values.
        for (int i = points.length - 1; i >= 0; i--) {
            float[] point = points[i];
            float x = point[0];
            float y = point[1];
            float d = 1;
            for (int j = i + 1; j < points.length; j++) {
                d *= points[j][0];
            }
            // Each slot receives a new two-value array, so only the first two values of a longer
            // point are kept.
            points[i] = new float[] { x / d, y / d };
        }
        return points;
    }

    /**
     * 从末尾向前处理，把每个点之前所有点的两个坐标都减去该点的x值
     *
     * @param points 二维点数组
     * @return 处理后的点的数组
     */
    public static float[][] subtractLeading(float[][] points) {
        // Index 0 is never used as the subtrahend, and arrays of length 0 or 1 come back
        // unchanged. Because x is read after later passes have changed it, [[10,20],[4,5],[1,2]]
        // becomes [[9,19],[3,4],[1,2]] and then [[6,16],[3,4],[1,2]].
        for (int i = points.length - 1; i > 0; i--) {
            float x = points[i][0];
            for (int j = i - 1; j >= 0; j--) {
                // The same x is taken from both coordinates of each earlier point.
                points[j] = new float[] { points[j][0] - x, points[j][1] - x };
            }
        }
        return points;
    }
}
