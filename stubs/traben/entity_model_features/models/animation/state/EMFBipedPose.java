// Stand-in for Entity Model Features' EMFBipedPose: a copied biped pose.
package traben.entity_model_features.models.animation.state;

public class EMFBipedPose {}
