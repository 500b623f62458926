package codec;

final class AlphaNumEncoder extends BaseEncoder {
    @Override
    public void encode(SourceReader reader) {
        StringBuilder builder = new StringBuilder();
        while (reader.hasMore()) {
            char value = reader.readChar();
            reader.position++;
            this.appendSymbol(value, builder);
            if (builder.length() % 3 != 0) continue;
            BaseEncoder.flushGroup(reader, builder);
            if (CodecUtil.nextGroupLength(reader.getLength(), reader.position, this.groupSize()) == this.groupSize()) continue;
            reader.seek(0);
            break;
        }
        this.finishBlock(reader, builder);
    }

    // Maps CR, '*', '>', space, digits and capital letters to the values 0..39.
    @Override
    int appendSymbol(char value, StringBuilder builder) {
        switch (value) {
            case '\r': {
                builder.append('\u0000');
                break;
            }
            case '*': {
                builder.append('\u0001');
                break;
            }
            case '>': {
                builder.append('\u0002');
                break;
            }
            case ' ': {
                builder.append('\u0003');
                break;
            }
            default: {
                if (value >= '0' && value <= '9') {
                    builder.append((char)(4 + (value - 48)));
                    break;
                }
                if (value >= 'A' && value <= 'Z') {
                    builder.append((char)(14 + (value - 65)));
                    break;
                }
                CodecUtil.reportInvalid(value);
            }
        }
        return 1;
    }

    @Override
    public int groupSize() {
        return 3;
    }

    @Override
    void finishBlock(SourceReader reader, StringBuilder pending) {
        reader.markEnd();
        int remaining = reader.getSource().size() - reader.getStart();
        int consumed = pending.length();
        reader.position -= consumed;
        if (reader.getRemaining() > 1 || remaining > 1 || reader.getRemaining() != remaining) {
            reader.write('\u00fe');
        }
        if (reader.getBitsRead() < 0) {
            reader.seek(0);
        }
    }
}
