precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float intensity;

// Smooths skin: averages the neighbours that are close in colour to the centre, then mixes the
// smoothed colour in by intensity.
void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = vec3(0.0);
    float weights = 0.0;
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            vec2 offset = vec2(float(x) * texelWidthOffset, float(y) * texelHeightOffset) * 2.0;
            vec3 c = texture2D(inputImageTexture, textureCoordinate + offset).rgb;
            float w = 1.0 - min(distance(c, centre.rgb) * 4.0, 1.0);
            sum += c * w;
            weights += w;
        }
    }
    vec3 smoothed = sum / max(weights, 0.0001);
    gl_FragColor = vec4(mix(centre.rgb, smoothed, intensity), centre.a);
}
