/*
 * Gives subclasses DEFAULT_KELVIN, 293, for use as a temperature column default.
 */
package com.soltador.shaftalignment.persistence.migrations;

import com.soltador.persistence.helper.DbMigration;

public abstract class AddTemperatureColumnsMigration extends DbMigration {

    protected static final double DEFAULT_KELVIN = 293;

}
