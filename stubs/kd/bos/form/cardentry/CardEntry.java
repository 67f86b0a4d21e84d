/* Stand-in of the host platform: the card entry of a mobile form, an entry grid shown as cards; the runner's "rowclick ENTRY ROW" clicks a card. */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}
