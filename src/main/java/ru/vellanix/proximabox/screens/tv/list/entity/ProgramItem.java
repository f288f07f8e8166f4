/*
 * Row for a program entry with a preformatted start time, title, icon URL and a timing state.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class ProgramItem extends OrderableListItem {

    public static final int SOON = 0;
    public static final int CURRENT = 1;
    public static final int PAST = 2;

    @IntDef(value = {SOON, CURRENT, PAST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    private final String time;
    private final String title;
    private final String iconUrl;

    private final @State int state;

    public ProgramItem(@NonNull String id, @NonNull Long orderId, String time, String title, String iconUrl, @State int state) {

        super(id, ItemType.PROGRAM, orderId);

        this.time = time;
        this.title = title;
        this.iconUrl = iconUrl;
        this.state = state;
    }
}
