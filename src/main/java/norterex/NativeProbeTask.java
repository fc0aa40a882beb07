/*
 * An off-state action that, when executed, makes a raw native call through JNA with zero
 * arguments.
 */
package norterex;

import com.sun.jna.Native;

class NativeProbeTask extends ActionBase {
	NativeProbeTask() {
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		Native.ffi_call(0, 0, 0, 0);
	}
}
