package standin;

/** Test helper: the portal gateway forgets the devices it let through, so a probe test starts from "not logged on". */
public final class Gateway {

	private Gateway() {
	}

	/**
	 * AUTHORISED is static, so without this an earlier test's devices stay authorised.
	 */
	public static void reset() {
		Carrier.AUTHORISED.clear();
	}
}
