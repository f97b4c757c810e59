package scope;

/**
 * The type of the application's appScope property, which nothing sets.
 */
public class AppScope {
}
