/*
 * Display helpers shared by the choice screen and the HUD. Name and description look up a
 * translation key built from the lower-case enum name and fall back to the type's own text when no
 * translation exists. The helpers also give the kind label with its cooldown, a fixed accent
 * colour per type, the icon texture path and scaled icon drawing.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.artifact.ArtifactType;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Données d'affichage partagées (écran de choix, barre d'action). */
public final class ArtifactInfo {

    private ArtifactInfo() {
    }

    public static String name(ArtifactType type) {
        // For TIR_GLACON the key is "artifact.roguelite.tir_glacon.name"; Locale.ROOT keeps the
        // lower-casing independent of the user's locale.
        String key = "artifact.roguelite." + type.name().toLowerCase(java.util.Locale.ROOT) + ".name";
        String result = net.minecraft.client.resources.language.I18n.get(key);
        // I18n.get returns the key itself when no translation exists, so an equal string means the
        // fallback text is used.
        return result.equals(key) ? type.getDisplayName() : result;
    }

    public static String desc(ArtifactType type) {
        String key = "artifact.roguelite." + type.name().toLowerCase(java.util.Locale.ROOT) + ".desc";
        String result = net.minecraft.client.resources.language.I18n.get(key);
        return result.equals(key) ? type.getDescription() : result;
    }

    /** Libellé de nature (passif / actif), suivi du cooldown en secondes s'il y en a un. */
    public static String kind(ArtifactType type) {
        String k = net.minecraft.client.resources.language.I18n.get(
                type.isPassive() ? "gui.roguelite.passive" : "gui.roguelite.active");
        // A cooldown of 0 adds no suffix. 100 ticks give "5 s" and 30 ticks give "1.5 s";
        // String.format uses the default locale, so the decimal mark can be a comma.
        int cd = type.getCooldownTicks();
        if (cd > 0) {
            float sec = cd / 20f;
            k += " · " + (sec == (int) sec ? String.valueOf((int) sec) : String.format("%.1f", sec)) + " s";
        }
        return k;
    }

    public static int color(ArtifactType type) {
        // An enum switch expression must cover every constant, so adding a type without a colour
        // here fails to compile. Every colour is opaque, yet callers still OR in 0xFF000000.
        return switch (type) {
            case TIR_GLACON           -> 0xFF00AAFF;
            case ARMURE_EPINES        -> 0xFFFF6633;
            case TROUSSE_SECOURS      -> 0xFFFF6699;
            case TOTEM_WARDING        -> 0xFFFFCC00;
            case CLONE_OMBRE          -> 0xFF9933CC;
            case BOUCLIER_MAGNETIQUE  -> 0xFF3399FF;
            case SIPHON_AMES          -> 0xFF6633CC;
            case ONDE_CHOC            -> 0xFFFFAA33;
            case MARQUE_CHASSEUR      -> 0xFFFF3333;
            case LIEN_VITAL           -> 0xFFFF99CC;
            case CHAINE_ECLAIRS       -> 0xFFFFFF00;
            case TOTEM_REGEN     -> 0xFF33FF66;
            case CHAINE_INFERNALE -> 0xFFFF6600;
            case VOILE_OMBRE     -> 0xFF8844CC;
            case COEUR_PHOENIX   -> 0xFFFF9900;
            case AURA_VAMPIRIQUE -> 0xFFCC2255;
            case INSTINCT_CHASSEUR -> 0xFF33CC33;
            case AMULETTE_CHANCE -> 0xFFFFFF33;
            case LIEN_SYMBIOTIQUE -> 0xFFFF66CC;
            case PACTE_SANGLANT  -> 0xFFB01818;
            case OEIL_TEMPETE    -> 0xFF3366FF;
            case GARDIEN_ANCESTRAL -> 0xFFB8B87A;
            case DERNIER_REMPART  -> 0xFFCCCCCC;
            case DEFI_MORTEL      -> 0xFFFF0000;
            case GELURE               -> 0xFF66CCFF;
            case ZTRISTANA            -> 0xFF66FF66;
            case AURA_FEU        -> 0xFFFF4400;
            case AURA_GIVRE      -> 0xFF99DDFF;
            case EXECUTION       -> 0xFF888888;
            case LAME_SPECTRALE  -> 0xFF00FFFF;
            case BOUCLIER_MIROIR -> 0xFFFFD700;
            case CRI_GUERRE      -> 0xFFFF2200;
            case PLUIE_FLECHES   -> 0xFFAACC00;
            case RAGE_BERSERKER  -> 0xFFCC0000;
            case RESONANCE_ARCANE -> 0xFFCC66FF;
            case PIEGE_OURS           -> 0xFF996633;
            case DASH_FANTOME         -> 0xFFCC99FF;
        };
    }

    public static ResourceLocation texture(ArtifactType type) {
        // For example, textures/gui/artifact/tir_glacon.png in the roguelite namespace.
        return ResourceLocation.fromNamespaceAndPath("roguelite",
                "textures/gui/artifact/" + type.name().toLowerCase(java.util.Locale.ROOT) + ".png");
    }

    /**
     * Dessine l'icône de l'artefact (texture 16×16 en transparence alpha) à
     * (x, y), redimensionnée pour tenir dans une boîte {@code size × size}.
     */
    public static void drawIcon(GuiGraphics g, ArtifactType type, float x, float y, int size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // Scales the 16 px texture up or down: size 32 gives 2, size 16 gives 1.
        float s = size / 16f;
        g.pose().scale(s, s, 1f);
        // Blending is turned on only for this blit, so the texture's alpha shows as transparency,
        // and is turned off again afterwards.
        RenderSystem.enableBlend();
        // Draws the whole 16×16 texture at the translated origin.
        g.blit(texture(type), 0, 0, 0f, 0f, 16, 16, 16, 16);
        RenderSystem.disableBlend();
        g.pose().popPose();
    }
}
