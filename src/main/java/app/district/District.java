/*
 * Holds one bookable district with two states: the enabled value it was loaded with and a checked
 * value the UI toggles. Comparing the two shows whether the user changed it. isEnabled reports the
 * checked value, not the loaded one.
 */
package app.district;

public class District {

    private int id;
    private String county;
    private String name;
    private boolean enabled;
    private boolean checked;

    public District(int id, String county, String name, boolean enabled) {
        this.id = id;
        this.county = county;
        this.name = name;
        this.enabled = enabled;
        this.checked = enabled;
    }

    public String getDisplayName(){
        return county + name;
    }
    public int getId() {
        return id;
    }

    /**
     * Toggling on and then off again returns to the loaded value, so the district counts as
     * unchanged.
     */
    public boolean isChanged(){
        return this.enabled != this.checked;
    }

    public boolean isEnabled() {
        return checked;
    }

    public void setChecked(boolean isChecked){
        this.checked = isChecked;
    }
}
