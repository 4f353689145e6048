// Stand-in for AE2's CondenserOutput: what the Matter Condenser makes, and how much matter each one takes.
package appeng.api.config;

/**
 * This stub has no TRASH value, unlike AE2's enum, which lists it first.
 */
public enum CondenserOutput {
    MATTER_BALLS(256), SINGULARITY(256000);

    public final int requiredPower;

    CondenserOutput(int requiredPower) {
        this.requiredPower = requiredPower;
    }
}
