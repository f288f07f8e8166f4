package ru.vellanix.proximabox;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

    public static void mergeBitmaps(Bitmap first, Bitmap second, BitmapParams params){
        // Draws onto first itself, so first must be a mutable bitmap, since Canvas rejects an
        // immutable one.
        Canvas canvas = new Canvas(first);
        // Any value other than the three constants leaves the offset at 0, the same as LEFT.
        float secondLeft = 0.0f;
        if (params.getHorizontalPosition() == BitmapParams.LEFT){
            secondLeft = 0.0f;
        } else if (params.getHorizontalPosition() == BitmapParams.CENTER_HORIZONTAL){
            // Float division keeps half pixels: width 100 and 41 gives 29.5. A larger second
            // bitmap gives a negative offset and is clipped.
            secondLeft = (first.getWidth() - second.getWidth()) / 2.0f;
        } else if (params.getHorizontalPosition() == BitmapParams.RIGHT) {
            secondLeft = first.getWidth() - second.getWidth();
        }
        float secondTop = 0.0f;
        if (params.getVerticalPosition() == BitmapParams.TOP){
            secondTop = 0;
        } else if (params.getVerticalPosition() == BitmapParams.CENTER_VERTICAL){
            secondTop = (first.getHeight() - second.getHeight()) / 2.0f;
        } else if (params.getVerticalPosition() == BitmapParams.BOTTOM) {
            secondTop = first.getHeight() - second.getHeight();
        }
        canvas.drawBitmap(second, secondLeft, secondTop, null);
    }

    public static class BitmapParams {

        /**
         * Horizontal and vertical constants share the values -1, -2 and -3, so a value is compared
         * only by number.
         */
        public static final int LEFT = -1;
        public static final int CENTER_HORIZONTAL = -2;
        public static final int RIGHT = -3;
        public static final int TOP = -1;
        public static final int CENTER_VERTICAL = -2;
        public static final int BOTTOM = -3;
        private int horizontalPosition;
        private int verticalPosition;

        public BitmapParams(int horizontalPosition, int verticalPosition){
            this.horizontalPosition = horizontalPosition;
            this.verticalPosition = verticalPosition;
        }

        public int getHorizontalPosition() {
            return horizontalPosition;
        }

        public int getVerticalPosition() {
            return verticalPosition;
        }

        public void setHorizontalPosition(int horizontalPosition) {
            this.horizontalPosition = horizontalPosition;
        }

        public void setVerticalPosition(int verticalPosition) {
            this.verticalPosition = verticalPosition;
        }
    }
}
