package com.soltador.common.object;

/**
 * Machine casing materials for the thermal growth calculation, each with its linear thermal
 * expansion coefficient (per kelvin). The order is the order of R.array.materials.
 */
public enum Materials {
    CAST_IRON(10.5e-6),
    STEEL(11.5e-6),
    STAINLESS_STEEL(17.3e-6),
    BRONZE(18.0e-6),
    ALUMINIUM(23.0e-6);

    private final double thermalExpansion;

    Materials(double thermalExpansion) {
        this.thermalExpansion = thermalExpansion;
    }

    /**
     * Growth of a foot whose shaft centre is the given height (m) above it, when its temperature
     * rises by the given difference (K). A temperature drop gives a negative growth.
     */
    public double growth(double height, double temperatureDifference) {
        return thermalExpansion * height * temperatureDifference;
    }

}
