/* Stand-in of the host platform: where a bill's process stands: the node it waits at and a participant there. */
package kd.bos.workflow.api;

public class BizProcessStatus {

    private final String currentNodeName;

    private final String participantName;

    public BizProcessStatus(String currentNodeName, String participantName) {
        this.currentNodeName = currentNodeName;
        this.participantName = participantName;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }

    public String getParticipantName() {
        return participantName;
    }
}
