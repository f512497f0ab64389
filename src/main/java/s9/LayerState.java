package s9;

/** A layer saved for later: its file and the nine values of its matrix. */
public class LayerState {
    private String path;
    private float[] matrixValues;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }
}
