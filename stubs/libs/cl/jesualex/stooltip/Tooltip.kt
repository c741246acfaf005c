// Stand-in for STooltip (not served here), written from the app's use: the adapters only hold a
// nullable Tooltip field, so an empty class is enough.
package cl.jesualex.stooltip

class Tooltip
