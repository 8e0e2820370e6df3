/*
 * Builds one chat history entry. It keeps the type and sender id and starts the panel's
 * new-message marker for type 1 when the id differs from GameCanvas.world.effectId. It wraps a
 * colored "[channel]sender:content" line to the chat width and turns any links found while
 * wrapping into parallel label and value arrays.
 */
import java.util.Vector;

final class ChatMessage {
    byte type;
    int id;
    String[] lines;
    String[] optionLabels;
    String[] optionValues;

    ChatMessage(ChatPanel panel, byte type, int id, String sender, String content) {
        this.type = type;
        this.id = id;
        String name = sender;
        int index = sender.indexOf("Ba\u0323n \u0111u\u0301ng");
        if (index != -1) {
            name.substring(index + 2, name.length() - 1);
        } else {
            index = name.indexOf("Ba\u0323n \u0111u\u0301ng");
            if (index != -1) {
                name.substring(0, index);
            }
        }
        if (this.type == 1 && GameCanvas.world.effectId != this.id) {
            ChatPanel.setNewMessageTimer(panel, GameCanvas.toTicks(10));
        }
        Vector links = new Vector();
        GameCanvas.noOp();
        StringBuffer buffer = new StringBuffer();
        String text = buffer.append(UiPainter.formatColorCode(ChatPanel.messageColor(this.type))).append("[").append(this.typeName()).append("]").append(sender).append(":").append(content).toString();
        int width = UiPainter.chatLineWidth;
        this.lines = PathFinder.wrapTextWithLinks(text, width, links);
        GameCanvas.noOp();
        // The option arrays stay null when there are no links. Otherwise each link gives its first
        // element as the label and its second as the value, and one extra entry with value "0" is
        // appended.
        if (links.size() > 0) {
            this.optionLabels = new String[links.size() + 1];
            this.optionValues = new String[links.size() + 1];

            for (int i = 0; i < links.size(); ++i) {
                String[] link = (String[]) links.elementAt(i);
                this.optionLabels[i] = link[0];
                this.optionValues[i] = link[1];
            }

            this.optionLabels[links.size()] = (new StringBuffer()).append(UiPainter.formatColorCode(0)).append("Thoa\u0301t").toString();
            this.optionValues[links.size()] = "0";
        }

    }

    private String typeName() {
        // Finds the type's position in ChatPanel.messageTypes to pick the tab name, so a type not
        // listed there, such as 7, gets an empty name.
        for (int i = 0; i < ChatPanel.messageTypes.length; ++i) {
            if (ChatPanel.messageTypes[i] == this.type) {
                return GameTextResources.channelTabNames[i];
            }
        }

        return "";
    }
}
