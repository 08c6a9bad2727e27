/*
 * Holds one event loaded from an events file: its id as written, the name of the file it came
 * from, and its weighted reward entries.
 */
package hu.evviro.vvoucher.voucher;

import java.util.Collections;
import java.util.List;

public final class EventDefinition {
    private final String id;
    private final String sourceFile;
    private final List<VoucherDefinition.RandomCommandEntry> rewards;

    public EventDefinition(String id, String sourceFile, List<VoucherDefinition.RandomCommandEntry> rewards) {
        this.id = id;
        this.sourceFile = sourceFile;
        this.rewards = rewards;
    }

    public String getId() {
        return id;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public List<VoucherDefinition.RandomCommandEntry> getRewards() {
        // Wraps the stored list in a read-only view rather than copying it, so callers cannot
        // change the rewards through this getter.
        return Collections.unmodifiableList(rewards);
    }
}
