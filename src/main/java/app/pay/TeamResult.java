package app.pay;

/**
 * The team a driver QR or team code resolves to: its pin12, its five-digit team code (mvpn) and
 * the mobile id (mid). All three are empty when nothing matched.
 */
public class TeamResult {
    private final String pin;
    private final String teamName;
    private final String groupId;

    public TeamResult(String pin12, String mvpn, String mid) {
        this.pin = pin12;
        this.teamName = mvpn;
        this.groupId = mid;
    }

    public String getPin() {
        return pin;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getGroupId() {
        return groupId;
    }
}
