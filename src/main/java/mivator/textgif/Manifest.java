package mivator.textgif;

public final class Manifest {
    public static final class permission {
        /**
         * The prefix matches mineren.gif.textmaker, the package R is imported from.
         */
        public static final String C2D_MESSAGE = "mineren.gif.textmaker.permission.C2D_MESSAGE";
    }
}
