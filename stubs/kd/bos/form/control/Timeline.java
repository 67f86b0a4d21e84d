/* Stand-in of the host platform: a timeline; the nodes sent to the client are shown on the view, one text a node. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Timeline extends Control {

    public void setClientTimelineOptions(List<TimelineOption> options) {
        List<String> nodes = new ArrayList<>();
        options.forEach(option -> nodes.add(option.toString()));
        view().setState(getKey(), "nodes", nodes);
    }
}
