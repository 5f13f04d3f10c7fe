package com.cylerix.android.keepsafe.data

/** Posted on the default EventBus when an ignored scan item's animation has ended. */
class AnimatorIgnoreEvent(val security: Security)
