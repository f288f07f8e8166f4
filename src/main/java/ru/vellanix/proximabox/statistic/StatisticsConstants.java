/*
 * Four older param key strings, all deprecated. Each value equals the matching EXTRA_ constant in
 * StatisticHelper.
 */
package ru.vellanix.proximabox.statistic;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public final class StatisticsConstants {

    @Deprecated
    public static final String CONTEXT = "context";

    @Deprecated
    public static final String ACTION = "action";

    @Deprecated
    public static final String ID = "id";

    @Deprecated
    public static final String RID = "rid";

    private StatisticsConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
