package lib.keepsafe.module.main.util

/** Builder of the resident notification's views, created lazily by RemoteViewManager. */
class RemoteViewBuilder
