/*
 * Fits one size inside another while keeping its aspect ratio, and maps a value linearly between
 * ranges.
 */
package com.brirolio.imageeditor.utils;

public class GeometryUtils {

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class ScaledSize extends Size {
        public double scale;

        @Override
        public String toString() {
            return String.format("{width: %s, height: %s, scale: %s}", width, height, scale);
        }
    }

    /**
     * Scales by whichever side limits the fit. For origin 400×200 in a 100×100 box, the ratio 2 is
     * not below 1, so the scale is 100/400 = 0.25 and the result is 100×50. A null argument
     * returns zeros.
     */
    public static final ScaledSize fitSize(Size origin, Size scale) {
        ScaledSize ans = new ScaledSize();
        if (origin == null || scale == null) {
            return ans;
        }
        double originRatio = 1.0 * origin.width / origin.height;
        double scaleRatio = 1.0 * scale.width / scale.height;
        ans.scale = (originRatio < scaleRatio)
                ? 1.0 * scale.height / origin.height
                : 1.0 * scale.width / origin.width;
        ans.width = (int) (Math.round(ans.scale * origin.width));
        ans.height = (int) (Math.round(ans.scale * origin.height));
        return ans;
    }

    public static float interpolateRounded(
            float value,
            float iMin,
            float iMax,
            float oMin,
            float oMax
    ) {
        // Rounds the mapped value to five decimals by scaling by 100000. For example, 5 in 0–10
        // mapped to 0–1 gives 0.5.
        double slope = (double) (oMax - oMin) / (iMax - iMin);
        final int roundNTimes = (int) Math.pow(10, 5);
        double circle = slope * value + (slope * iMin * -1 + oMin);
        return (float) Math.round(circle * roundNTimes) / roundNTimes;
    }
}
