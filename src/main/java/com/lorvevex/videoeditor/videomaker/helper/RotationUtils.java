/*
 * Shifts the four edges of a RectF cyclically in the order left, top, right, bottom, one step for
 * each 90 degrees, and computes the distance between two points.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.graphics.Point;
import android.graphics.RectF;

import com.brirolio.imageeditor.utils.Logger;

public class RotationUtils {

    /**
     * @param arr       : 需要移的数组
     * @param rotations : 移几个点
     * @param length    : 数组的长度
     */
    private static void rotateLeft(float[] arr, int rotations, int length) {
        for (int i = 0; i < rotations; i++) {
            shiftLeft(arr, length);
        }
    }

    /**
     * @param arr       : 需要移的数组
     * @param rotations : 移几个点
     * @param length    : 数组的长度
     */
    private static void rotateRight(float[] arr, int rotations, int length) {
        for (int i = 0; i < rotations; i++) {
            shiftRight(arr, length);
        }
    }

    /**
     * 向左移动一位，并绕至末尾
     */
    private static void shiftLeft(float[] arr, int size) {
        float tmp = arr[0];
        for (int i = 0; i < size - 1; i++) {
            arr[i] = arr[i + 1];
        }
        arr[size - 1] = tmp;
    }

    /**
     * 向右移动一位，末位绕至开头
     */
    private static void shiftRight(float[] arr, int size) {

        // Logs indices 0 to 3, so the array must hold at least four values.
        Logger.debug("MathUtil", "before" + arr[0] + " // " + arr[1] + " // " + arr[2] + " // " + arr[3]);
        float tmp = arr[size - 1];
        for (int i = size - 1; i > 0; i--) {
            arr[i] = arr[i - 1];
        }
        arr[0] = tmp;
        Logger.debug("MathUtil", "after" + arr[0] + " // " + arr[1] + " // " + arr[2] + " // " + arr[3]);
    }

    public static RectF rotateRectLeft(RectF rect, int rotation) {
        float[] xx = new float[4];
        xx[0] = rect.left;
        xx[1] = rect.top;
        xx[2] = rect.right;
        xx[3] = rect.bottom;
        // Integer division counts whole quarter turns: 135 gives 1 step, 360 gives 4 steps (back
        // to the start), and any value from -89 to 89 gives 0. Example: rotation 90 on (1,2,3,4)
        // gives (2,3,4,1).
        int rotateTimes = rotation / 90;
        rotateLeft(xx, rotateTimes, xx.length);
        return new RectF(xx[0], xx[1], xx[2], xx[3]);
    }

    public static RectF rotateRectRight(RectF rect, int rotation) {
        float[] xx = new float[4];
        xx[0] = rect.left;
        xx[1] = rect.top;
        xx[2] = rect.right;
        xx[3] = rect.bottom;
        // Same counting as rotateRectLeft, but values move right: rotation 90 on (1,2,3,4) gives
        // (4,1,2,3).
        int rotateTimes = rotation / 90;
        rotateRight(xx, rotateTimes, xx.length);
        return new RectF(xx[0], xx[1], xx[2], xx[3]);
    }


    public static float distance(Point p1, Point p2) {
        // The squared differences are computed in int before the float conversion, so their sum
        // must fit in an int. Example: (0,0) to (3,4) gives sqrt(25) = 5.
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }
}
