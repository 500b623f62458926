/*
 * Base for the item kinds here; each subclass constructor sets type and id.
 */
package model;

import java.io.Serializable;

public abstract class ServiceItem implements Serializable {
    public String type;
    public String id;


}
