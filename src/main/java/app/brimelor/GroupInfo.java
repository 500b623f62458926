package app.brimelor;

/**
 * One driver group as GroupListTask reads it: BrimeLor, BrimeLorName and Class.
 */
public class GroupInfo {
    private String id;
    private String name;
    private int type;

    public GroupInfo(String id, String name, int type){
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Class 1 is a group the driver manages; any other class is one the driver only belongs to.
     */
    public boolean canManage() {
        return this.type == 1;
    }
}
