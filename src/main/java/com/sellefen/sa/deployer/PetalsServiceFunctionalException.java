/*
 * Checked exception that carries only a message string, with no wrapped cause.
 */
package com.sellefen.sa.deployer;

public class PetalsServiceFunctionalException extends Exception{
    private static final long serialVersionUID = 1L;


    public PetalsServiceFunctionalException(String message) {
        super(message);
    }

    }
