package unnamed;

/**
 * Simple class to hold a single value.
 */
public abstract class ValueHolder {

        /**
         * Subclasses read and replace this field directly; it may be null.
         */
        protected Object value;

        public ValueHolder(Object value) {
            this.value = value;
        }
    }
