package lib.app.module.feature.command;

/**
 * Posted on the RxBus when a junk scan has produced its result.
 */
public class TrashScanResultEvent {
}
