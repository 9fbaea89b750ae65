package app.constants;

/**
 * API values the pickers send, each array parallel to the string array of labels with the same
 * position: locales to R.array.db_countries, unitSystems to R.array.unit_systems and sports to
 * R.array.sports.
 */
public class SportConstants {

    /**
     * db_country values. Index 0 is the country whose dates are shown day first.
     */
    public static final String[] locales = {"it", "uk"};

    /**
     * unit_system values. Screens test for "metric"; any other value means imperial.
     */
    public static final String[] unitSystems = {"metric", "imperial"};

    /**
     * Profile exercise values. No exercise is "", which is not in the list.
     */
    public static final String[] sports = {"walking", "running", "cycling", "swimming"};
}
