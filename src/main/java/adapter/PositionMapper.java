package adapter;

/**
 * Maps list positions between the data and the rows shown (rows such as ads may sit between the
 * data rows).
 */
public interface PositionMapper {
    int toDisplayPosition(int dataPosition);

    int toDataPosition(int displayPosition);
}
