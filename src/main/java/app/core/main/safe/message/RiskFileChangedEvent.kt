package app.core.main.safe.message

/** Posted when a risky file was deleted from a risk list, so the counts are refreshed. */
class RiskFileChangedEvent
