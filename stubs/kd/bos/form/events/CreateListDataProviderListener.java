/* Stand-in of the host platform: told when a list control makes the provider of its rows; it may give its own. */
package kd.bos.form.events;

public interface CreateListDataProviderListener {

    void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
