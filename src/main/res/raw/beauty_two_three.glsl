precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform int params;
uniform float intensity;

// params 2 smooths lightly and brightens; 3 smooths strongly and warms.
void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    float radius = params == 2 ? 2.0 : 4.0;
    vec3 sum = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * singleStepOffset * radius * 0.5).rgb;
        }
    }
    vec3 blurred = sum / 25.0;
    float skin = 1.0 - clamp(distance(centre.rgb, blurred) * 5.0, 0.0, 1.0);
    vec3 result = mix(centre.rgb, blurred, skin);
    if (params == 2) {
        result = result + (1.0 - result) * 0.1;
    } else {
        result = result * vec3(1.05, 1.0, 0.95);
    }
    gl_FragColor = vec4(mix(centre.rgb, clamp(result, 0.0, 1.0), intensity), centre.a);
}
