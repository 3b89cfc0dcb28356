package app.billing;

/**
 * An entry point of the singleton component: EntryPointAccessors.fromApplication with it returns the AppComponent.
 */
public interface ActivityEntryPoint {
}
