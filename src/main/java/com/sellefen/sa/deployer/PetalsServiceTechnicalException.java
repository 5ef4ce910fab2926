/*
 * Checked exception that can hold a message, a wrapped cause, or both.
 */
package com.sellefen.sa.deployer;

import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;

public class PetalsServiceTechnicalException extends Exception{
    private static final long serialVersionUID = 1L;


    public PetalsServiceTechnicalException(Exception e) {
        super(e);
    }

    public PetalsServiceTechnicalException(String message) {
        super(message);
    }

    /**
     * This is the only constructor taking both a message and a cause, and the cause must be a
     * PetalsAdminServiceErrorException.
     */
    public PetalsServiceTechnicalException(String message, PetalsAdminServiceErrorException e) {
        super(message, e);
    }

    }
