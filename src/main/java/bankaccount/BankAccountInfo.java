package bankaccount;

/**
 * The defaults describe an unset account. The state task returns this form when the server answers
 * with state "ERR", and its "U" flag keeps the row editable.
 */
public class BankAccountInfo {
    String state       = "empty";
    String stateMsg    = "未設定";
    String bankCode    = "";
    String bankBranch  = "";
    String bankAccount = "";
    String accountName = "";
    /**
     * Values other than "R" and "U" make the panel hide the state icon.
     */
    String updFlag     = "U"; //"R" or "U": the account may be edited
    /**
     * The alert flag is stored but has no getter.
     */
    String alertFlag   = "Y";

    public String getBankAccount() {
        return bankAccount;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getUpdFlag() {
        return updFlag;
    }

    public String getState() {
        return state;
    }

    public BankAccountInfo() {
    }

    public BankAccountInfo(String state,String stateMsg,String bankCode,String bankBranch,String bankAccount,String accountName,String updFlag ,String alertFlag) {
        this.state = state;
        this.stateMsg = stateMsg;
        this.bankCode = bankCode;
        this.bankBranch = bankBranch;
        this.bankAccount = bankAccount;
        this.accountName = accountName;
        this.updFlag = updFlag;
        this.alertFlag = alertFlag;
    }
}
