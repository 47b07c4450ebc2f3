/*
 * An entity type known only by its description ID.
 */
package dev.alrabex.mcapi.entity;

public interface MCEntityType {

    String getDescriptionId();

    static Builder builder() { return new Builder(); }

    class Builder {
        private String descriptionId;

        public Builder descriptionId(String id) { this.descriptionId = id; return this; }

        /**
         * The built type reads the builder's descriptionId field each time it is asked, so an
         * unset ID yields null.
         */
        public MCEntityType build() {
            return () -> descriptionId;
        }
    }
}
