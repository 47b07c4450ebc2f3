/*
 * Pairs an interaction result with an object of any type. Four static factories each return an
 * anonymous holder whose result is fixed to PASS, SUCCESS, CONSUME or FAIL. Each holder returns
 * the captured object as given.
 */
package dev.alrabex.mcapi.world;

public interface MCInteractionResultHolder<T> {
	MCInteractionResult getResult();

	T getObject();

	/**
	 * The object may be null; it is captured as is, with no check or copy, and every getObject
	 * call returns that same reference.
	 */
	static <T> MCInteractionResultHolder<T> pass(T object) {
		return new MCInteractionResultHolder<T>() {
			@Override
			public MCInteractionResult getResult() {
				return MCInteractionResult.PASS;
			}

			@Override
			public T getObject() {
				return object;
			}
		};
	}

	static <T> MCInteractionResultHolder<T> success(T object) {
		return new MCInteractionResultHolder<T>() {
			@Override
			public MCInteractionResult getResult() {
				return MCInteractionResult.SUCCESS;
			}

			@Override
			public T getObject() {
				return object;
			}
		};
	}

	static <T> MCInteractionResultHolder<T> consume(T object) {
		return new MCInteractionResultHolder<T>() {
			@Override
			public MCInteractionResult getResult() {
				return MCInteractionResult.CONSUME;
			}

			@Override
			public T getObject() {
				return object;
			}
		};
	}

	static <T> MCInteractionResultHolder<T> fail(T object) {
		return new MCInteractionResultHolder<T>() {
			@Override
			public MCInteractionResult getResult() {
				return MCInteractionResult.FAIL;
			}

			@Override
			public T getObject() {
				return object;
			}
		};
	}
}
