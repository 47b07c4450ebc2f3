/*
 * Models the six block faces as single constants, each with a lowercase name and an opposite face.
 * Opposites pair north with south, east with west, and up with down, so calling getOpposite twice
 * returns the starting constant. No constant overrides equals, so faces compare by identity.
 */
package dev.alrabex.mcapi.core;

/**
 * The six block faces, mirroring the subset of {@code net.minecraft.core.Direction}
 * used by ported mods.
 */
public interface MCDirection {

    /**
     * Lowercase face name such as "north", unlike toString, which gives the qualified label
     * "MCDirection.NORTH".
     */
    String getName();

    MCDirection getOpposite();

    /**
     * getOpposite reads SOUTH only when it is called, after all six fields have been set, so this
     * reference to a field declared later still returns a constant.
     */
    MCDirection NORTH = new MCDirection() {
        @Override
        public String getName() {
            return "north";
        }

        @Override
        public MCDirection getOpposite() {
            return SOUTH;
        }

        @Override
        public String toString() {
            return "MCDirection.NORTH";
        }
    };

    MCDirection SOUTH = new MCDirection() {
        @Override
        public String getName() {
            return "south";
        }

        @Override
        public MCDirection getOpposite() {
            return NORTH;
        }

        @Override
        public String toString() {
            return "MCDirection.SOUTH";
        }
    };

    MCDirection EAST = new MCDirection() {
        @Override
        public String getName() {
            return "east";
        }

        @Override
        public MCDirection getOpposite() {
            return WEST;
        }

        @Override
        public String toString() {
            return "MCDirection.EAST";
        }
    };

    MCDirection WEST = new MCDirection() {
        @Override
        public String getName() {
            return "west";
        }

        @Override
        public MCDirection getOpposite() {
            return EAST;
        }

        @Override
        public String toString() {
            return "MCDirection.WEST";
        }
    };

    MCDirection UP = new MCDirection() {
        @Override
        public String getName() {
            return "up";
        }

        @Override
        public MCDirection getOpposite() {
            return DOWN;
        }

        @Override
        public String toString() {
            return "MCDirection.UP";
        }
    };

    MCDirection DOWN = new MCDirection() {
        @Override
        public String getName() {
            return "down";
        }

        @Override
        public MCDirection getOpposite() {
            return UP;
        }

        @Override
        public String toString() {
            return "MCDirection.DOWN";
        }
    };
}
