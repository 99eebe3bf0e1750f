/*
 * Declares the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package net.eltetor.fourchordsjustin;

public final class Manifest { public static final class permission {
    public static final String C2D_MESSAGE = "net.eltetor.fourchordsjustin.permission.C2D_MESSAGE";
} }
