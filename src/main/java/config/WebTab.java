package config;

/**
 * One web page tab of the settings screen (AppState.historyList): its title, the page URL and the
 * templated body posted to it.
 */
public class WebTab {
    public String title;
    public String url;
    public String postData;
}
