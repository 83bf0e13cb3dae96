package net.milkbowl.vault.economy;

/** Stand-in for the result of an economy transaction. */
public class EconomyResponse {

    private final boolean success;

    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() { return success; }
}
