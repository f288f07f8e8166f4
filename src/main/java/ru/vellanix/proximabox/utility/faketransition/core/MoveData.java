/*
 * Mutable holder for one transition: the target view, duration, the start rectangle and the end
 * rectangle in screen coordinates.
 */
package ru.vellanix.proximabox.utility.faketransition.core;

import android.view.View;

public class MoveData {
    public View toView;
    public int duration;
    public int toTop;
    public int toLeft;
    public int toWidth;
    public int toHeight;
    public int fromTop;
    public int fromLeft;
    public int fromWidth;
    public int fromHeight;
}
