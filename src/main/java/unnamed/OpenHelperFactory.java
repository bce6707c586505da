package unnamed;

/**
 * Builds a DatabaseOpenHelper from one OpenHelperConfig.
 */
public interface OpenHelperFactory {
    DatabaseOpenHelper createInstance(OpenHelperConfig params);
}
