package bankaccount;

public class BankItem {
    /**
     * The picker filter matches by substring on this field.
     */
    public String label; //text shown and searched in the picker
    public String code;

    public BankItem(String n, String c) {
        label = n;
        code = c;
    }
}
