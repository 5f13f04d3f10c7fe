package lib.app.main.module.event;

/**
 * Posted when a CPU or boost scan starts; earlier result screens finish on it.
 */
public class CpuScanStartEvent {
}
